-- The relational EZ Source repository of the sample project EZDEMO (H2, MSSQLServer mode): the tables and columns the
-- plug-in's SQL reads, holding the programs, includes, variables and SQL tables of the graph sample (ezdemo.graph).
CREATE TABLE Programs (ProgramID INT PRIMARY KEY, ProgramName VARCHAR(64), ProgramTypeID INT, OccurID INT, ancestor VARCHAR(64));
CREATE TABLE ProgramAliases (ProgramId INT, AliasName VARCHAR(64), AliasType INT);
CREATE TABLE Occurrences (OccurID INT PRIMARY KEY, PathID INT, ProgID INT);
CREATE TABLE Resources (Name VARCHAR(64), ResourceType INT, OccurID INT, IsReferenced INT);
CREATE TABLE Variables (VariableID INT PRIMARY KEY, VariableName VARCHAR(64), ProgIDReference INT, OccurID INT, IsCopy INT);
CREATE TABLE SqlTables (SqlTableID INT PRIMARY KEY, TableName VARCHAR(64));
CREATE TABLE SqlFields (SqlFieldID INT PRIMARY KEY, FieldName VARCHAR(64), SqlTableID INT);
CREATE TABLE StatementReference (StatementID INT, ResourceID INT, ResourceType INT);

-- program types: 1 COBOL, 2 PL/I; path 1xx of occurrence xx
INSERT INTO Programs VALUES (1, 'PAYROLL', 2, 1, ''), (2, 'TAXCALC', 2, 2, ''), (3, 'CUSTUPD', 1, 3, ''), (4, 'CUSTRPT', 1, 4, '');
INSERT INTO ProgramAliases VALUES (1, 'PAYROLL', 0), (2, 'TAXCALC', 0), (3, 'CUSTUPD', 0), (4, 'CUSTRPT', 0);
INSERT INTO Occurrences VALUES (1, 101, 1), (2, 102, 2), (3, 103, 3), (4, 104, 4), (10, 110, 3), (11, 111, 1);
-- includes (resource type 13): CUSTREC in CUSTUPD, PAYCONST in PAYROLL
INSERT INTO Resources VALUES ('CUSTREC', 13, 10, -1), ('PAYCONST', 13, 11, -1);
INSERT INTO Variables VALUES (101, 'WS-A', 1, 1, 0), (102, 'WS-B', 1, 1, 0), (201, 'P-AMT', 2, 2, 0),
	(301, 'CUST-NAME', 3, 3, 0), (302, 'CUST-ID', 3, 10, 1);
-- EMPLOYEE is used by PAYROLL's SELECT (resource type 1 = SQL table); DEPT is declared and used by no statement
INSERT INTO SqlTables VALUES (1, 'EMPLOYEE'), (2, 'DEPT');
INSERT INTO SqlFields VALUES (11, 'EMPNO', 1), (12, 'SALARY', 1), (21, 'DEPTNO', 2);
INSERT INTO StatementReference VALUES (1, 1, 1);
